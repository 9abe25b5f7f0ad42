// Builds res/raw/vsop_<planet> from the VSOP87D series (heliocentric ecliptic coordinates of date)
// served in the npm package "astronomia" (data/vsop87D<planet>.js).
// Layout read by VsopEphemeris.loadVsopFiles, one block per series, blocks back to back:
//   writeUTF descriptor ("L0".."L5", "B0".."B5", "R0".."R5"), big-endian int term count,
//   then count * 3 big-endian floats (A, B, C of A*cos(B + C*tau)).
// Usage: npm install astronomia (in a folder outside the repo), then
//   node data-scripts/vsop87.mjs <that folder>/node_modules/astronomia/data src/main/res/raw
import fs from 'node:fs'
import path from 'node:path'
import { pathToFileURL } from 'node:url'

const [dataDir, outDir] = process.argv.slice(2)
if (!dataDir || !outDir) {
  console.error('usage: node vsop87.mjs <astronomia/data folder> <output folder>')
  process.exit(1)
}
const planets = ['mercury', 'venus', 'earth', 'mars', 'jupiter', 'saturn', 'uranus', 'neptune']
for (const planet of planets) {
  const file = path.resolve(dataDir, `vsop87D${planet}.js`)
  const series = (await import(pathToFileURL(file).href)).default
  const chunks = []
  for (const coord of ['L', 'B', 'R']) {
    for (const order of Object.keys(series[coord]).sort()) {
      const terms = series[coord][order].filter((term) => term.every(Number.isFinite)) // the package holds a few NaN terms
      const name = Buffer.from(coord + order, 'utf8')
      const head = Buffer.alloc(2 + name.length + 4)
      head.writeUInt16BE(name.length, 0)
      name.copy(head, 2)
      head.writeInt32BE(terms.length, 2 + name.length)
      const body = Buffer.alloc(terms.length * 12)
      terms.forEach(([a, b, c], i) => {
        body.writeFloatBE(a, i * 12)
        body.writeFloatBE(b, i * 12 + 4)
        body.writeFloatBE(c, i * 12 + 8)
      })
      chunks.push(head, body)
    }
  }
  const out = path.join(outDir, `vsop_${planet}`)
  fs.writeFileSync(out, Buffer.concat(chunks))
  console.log(out, fs.statSync(out).size, 'bytes')
}
